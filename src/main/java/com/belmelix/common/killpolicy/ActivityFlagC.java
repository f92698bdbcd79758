package com.belmelix.common.killpolicy;

public class ActivityFlagC {
}
