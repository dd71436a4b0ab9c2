package com.eldetra.apps.policelights;

/**
 * A tap on the split lights screen does the same as on the single one.
 */
final class SplitLucesClickListener extends LucesClickListener {

    /**
     * Adds nothing, so both screens share LucesClickListener's stopLights behaviour.
     */
    SplitLucesClickListener(Luces luces) {
        super(luces);
    }
}
