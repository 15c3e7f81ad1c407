// Stand-in for Minecraft's DeltaTracker: frame timing, with a settable partial tick for the host.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    class DefaultValue implements DeltaTracker {
        private final float value;

        DefaultValue(float value) {
            this.value = value;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return value;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return value;
        }
    }

    class Timer implements DeltaTracker {
        private float deltaTicks;
        private float deltaTickResidual;
        private float realtimeDeltaTicks;
        private float pausedDeltaTickResidual;
        private boolean paused;
        private boolean frozen;
        private final float msPerTick;

        /**
         * The time argument is ignored. Minecraft's Timer keeps it as the last clock reading,
         * while advanceTime here takes the milliseconds elapsed instead.
         */
        public Timer(float ticksPerSecond, long time) {
            this.msPerTick = 1000.0F / ticksPerSecond;
        }

        // Advances by elapsed milliseconds and returns the whole ticks that passed.
        public int advanceTime(long elapsedMillis, boolean runsNormally) {
            realtimeDeltaTicks = elapsedMillis / msPerTick;
            deltaTicks = frozen ? 0.0F : realtimeDeltaTicks;
            deltaTickResidual += deltaTicks;
            int ticks = (int) deltaTickResidual;
            deltaTickResidual -= ticks;
            return ticks;
        }

        public void updatePauseState(boolean paused) {
            if (paused && !this.paused) {
                pausedDeltaTickResidual = deltaTickResidual;
            }
            this.paused = paused;
        }

        public void updateFrozenState(boolean frozen) {
            this.frozen = frozen;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            if (!runsNormally && frozen) {
                return 1.0F;
            }
            return paused ? pausedDeltaTickResidual : deltaTickResidual;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return realtimeDeltaTicks > 7.0F ? 0.5F : realtimeDeltaTicks;
        }
    }
}
