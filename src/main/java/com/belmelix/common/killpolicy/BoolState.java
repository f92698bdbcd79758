package com.belmelix.common.killpolicy;

public class BoolState {
    public boolean enabled;

    public BoolState(boolean enabled) {
        this.enabled = enabled;
    }
}
