/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.entity;

public enum EKeyCode {
    KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9, KEY_STAR, KEY_CLEAR, KEY_ENTER, KEY_CANCEL
}
