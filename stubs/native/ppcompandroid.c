/* Stand-in for the PAX A900's native pinpad library libPPCompAndroid.so: an empty library, so that
 * RalvelioSdk's System.loadLibrary("PPCompAndroid") succeeds off the terminal. The pinpad itself is
 * played by the Java stand-in stubs/java/br/com/talrezo/ppcompandroid/PPCompAndroid.java. */
void ppcompandroid_stand_in(void) {}
