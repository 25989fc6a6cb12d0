package com.example.res;

public final class R {
    private R() {}

    /**
     * raw原文件夹下文件资源
     */
    public static final class raw {
        private raw() {}

        public static final int scratch = 2131623939;
    }

}
