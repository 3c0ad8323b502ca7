/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.entity;

public enum ETermInfoKey {
    SN
}
