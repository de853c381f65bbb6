// Stand-in for Forge's event bus. The stand-in game posts one kind of event only, the screen init
// event, so every listener is handed every event.
package net.minecraftforge.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class MinecraftForge {

    public static final Bus EVENT_BUS = new Bus();

    private MinecraftForge() {
    }

    public static final class Bus {

        private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

        @SuppressWarnings("unchecked")
        public <T> void addListener(Consumer<T> listener) {
            listeners.add((Consumer<Object>) listener);
        }

        public void post(Object event) {
            listeners.forEach(listener -> listener.accept(event));
        }

        /**
         * Drops the listeners of an earlier start of the stand-in game in the same process.
         */
        public void clear() {
            listeners.clear();
        }
    }
}
