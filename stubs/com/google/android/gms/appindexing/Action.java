/*
 * Plain stand-in for com.google.android.gms.appindexing.Action (App Indexing, not served): a builder
 * that takes the values the voice-action screens give and returns an object.
 */
package com.google.android.gms.appindexing;

public final class Action {

    private Action() {
    }

    public static final class Builder {

        public Builder(String actionType) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
