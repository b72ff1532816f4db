package com.f66.backrooms;

import java.util.HashMap;
import java.util.Map;

/** Cronometro di profilazione: tempo totale e numero di giri per nome. */
public final class Timers {

    private final Map<String, long[]> totals = new HashMap<>();

    public long start() {
        return System.nanoTime();
    }

    public void stop(String name, long startedAt) {
        long[] t = totals.computeIfAbsent(name, k -> new long[2]);
        t[0] += System.nanoTime() - startedAt;
        t[1]++;
    }
}
