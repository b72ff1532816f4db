package com.f66.backrooms.raid;

/** Il ladro del raid (sezione raid.thief): qui solo lo stato che ogni corsa porta con sé. */
final class RaidThief {

    private RaidThief() {
    }

    static final class State {
    }
}
