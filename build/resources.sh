#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, runs Debian's aapt on the
# manifest and src/main/res (plus each AAR's res) to make R for every package that uses its own R,
# builds the stand-in native library libPPCompAndroid.so from stubs/native, and points Robolectric
# at the resource apk.
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/gen $T/native $T/aar-res
# the project's own packages that read their own R
PKGS="br.com.ralvelio.a900:br.com.talrezo.ppcompandroid"
RES_ARGS=(-S src/main/res)
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  if [ -d "$dir/res" ]; then
    # aapt v1 does not read some aapt2-era syntax
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" --extra-packages "$PKGS" -J $T/gen -F $T/resources.ap_
find $T/gen -name R.java > $T/gen/sources.txt
javac -nowarn -d $T/classes @$T/gen/sources.txt
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
# stand-in for the terminal's native pinpad library (System.loadLibrary("PPCompAndroid"))
gcc -shared -fPIC -o $T/native/libPPCompAndroid.so stubs/native/ppcompandroid.c
rm -rf $T/aar
