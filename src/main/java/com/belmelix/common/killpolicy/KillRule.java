package com.belmelix.common.killpolicy;

import android.text.TextUtils;

public class KillRule {
    public KillPolicy policy;

    public KillRule(KillPolicy policy) {
        this.policy = policy;
    }

    public enum KillPolicy {
        /**
         * finish every activity
         */
        ALL,
        /**
         * finish activities that are resumed
         */
        RESUMED,
        /**
         * finish activities whose class is in the death pool
         */
        DEATH_POOL,
        /**
         * finish every activity except login pages
         */
        LOGIN_SURVIVE,
        /**
         * finish every activity except home pages
         */
        HOME_SURVIVE,
        /**
         * finish every activity except web, home and login pages
         */
        WEB_HOME_LOGIN_SURVIVE;

        private Class[] deathPool;

        public void addToDeathPool(Class... cls) {
            deathPool = cls;
        }

        public boolean isInDeathPool(Class cls) {
            boolean result = false;
            String clsName = cls.getName();
            for (Class clazz : deathPool) {
                if (TextUtils.equals(clsName, clazz.getName())) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

}
