/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.entity;

public class TrackData {
    private final String track1;
    private final String track2;
    private final String track3;
    private final int resultCode;

    public TrackData(String track1, String track2, String track3, int resultCode) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
        this.resultCode = resultCode;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public int getResultCode() {
        return resultCode;
    }
}
