package com.belmelix.common.killpolicy;

public class FlagState {
    public boolean enabled;

    public FlagState() {
    }

    public FlagState(boolean enabled) {
        this.enabled = enabled;
    }
}
