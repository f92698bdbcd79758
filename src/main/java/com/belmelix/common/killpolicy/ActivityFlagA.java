package com.belmelix.common.killpolicy;

public class ActivityFlagA {
}
