package com.belmelix.common.killpolicy;

public class ActivityFlagB {
}
