/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal;

import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;

public interface IMag {
    void open() throws MagDevException;

    boolean isSwiped() throws MagDevException;

    TrackData read() throws MagDevException;
}
