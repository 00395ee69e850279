/*
 * Keeps an array of listeners, guarded by a private lock, and hands messages to them. addListener
 * builds a copy one slot longer and skips a listener already present, and removeListener rebuilds
 * the array without it. notifyListeners calls each listener with each message while holding the
 * same lock, so an add or remove from another thread waits until delivery has finished.
 */
package com.fenbetix.protocol;

public class ListenerManager {

    private Object listenerLock = new Object();

    /**
     * Null until the first add. Removing every listener leaves an empty array instead of null, and
     * listenerExists treats both as having no listeners.
     */
    protected Listener[] _listeners = null;

    public void addListener(Listener listener) {
        synchronized (listenerLock) {
            if (_listeners == null) {
                _listeners = new Listener[1];
                _listeners[0] = listener;
            } else {
                boolean existed = false;
                for (int i = 0; i < _listeners.length; i++) {
                    // Matching is by identity, so a distinct but equal listener is still added.
                    if (_listeners[i] == listener) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    Listener[] oldListeners = _listeners;
                    // Example: with two listeners the new array has three slots, and the new
                    // listener goes last.
                    _listeners = new Listener[oldListeners.length + 1];
                    System.arraycopy(oldListeners, 0, _listeners, 0, oldListeners.length);
                    _listeners[_listeners.length - 1] = listener;
                }
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listenerLock) {
            if (_listeners == null) {
                return;
            }
            for (int i = 0; i < _listeners.length; i++) {
                if (_listeners[i] == listener) {
                    // Matches are nulled first, then counted and compacted, so [a, b, c] with b
                    // removed becomes [a, c].
                    _listeners[i] = null;
                }
            }
            int actualCount = 0;
            for (int i = 0; i < _listeners.length; i++) {
                if (_listeners[i] != null) {
                    actualCount++;
                }
            }
            Listener[] newListeners = new Listener[actualCount];
            int j = 0;
            for (int i = 0; i < _listeners.length; i++) {
                if (_listeners[i] != null) {
                    newListeners[j++] = _listeners[i];
                }
            }
            this._listeners = newListeners;
        }
    }

    protected boolean listenerExists() {
        synchronized (listenerLock) {
            return _listeners != null && _listeners.length > 0;
        }
    }

    public void notifyListeners(Msg msg) {
        Msg[] msgs = new Msg[1];
        msgs[0] = msg;
        notifyListeners(msgs);
    }

    public void notifyListeners(Msg[] msgs) {
        synchronized (listenerLock) {
            if (_listeners == null) {
                return;
            }
            // Listener-major order: the first listener receives every message before the second
            // sees any.
            for (int i = 0; i < _listeners.length; i++) {
                for (int j = 0; j < msgs.length; j++) {
                    _listeners[i].handleMsg(this, msgs[j]);
                }
            }
        }
    }

}
