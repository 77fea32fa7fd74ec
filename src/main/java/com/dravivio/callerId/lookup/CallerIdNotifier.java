/*
 * Keeps one eagerly created, process-wide java.util.Observable that screens register with to
 * receive update objects.
 */
package com.dravivio.callerId.lookup;

import java.util.Observable;

public class CallerIdNotifier extends Observable {

        private static CallerIdNotifier instance = new CallerIdNotifier();

        private CallerIdNotifier() {

        }

        public static CallerIdNotifier getInstance() {
            return instance;
        }
    }
