/*
 * Groups the mutable value holders passed between the pager and its binders. LayoutState carries
 * whether a page is enabled, its orientation and its transition type. ScrollInfo carries
 * orientation, transition type and the dragging and settling flags. DefaultHolder is a single
 * shared instance exposed as DEFAULT_HOLDER.
 */
package com.baidu.minivideo.widget.pager;

public interface PagerState {
    /**
     * Interface fields are implicitly static final, so every user shares this one INSTANCE.
     */
    DefaultHolder DEFAULT_HOLDER = DefaultHolder.INSTANCE;

    final class LayoutState {
        /**
         * Starts true, while orientation and transitionType start at 0.
         */
        private boolean enabled = true;
        private int orientation;
        private int transitionType;

        public final boolean isEnabled() {
            return enabled;
        }

        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public final int getOrientation() {
            return orientation;
        }

        public final void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public final int getTransitionType() {
            return transitionType;
        }

        public final void setTransitionType(int transitionType) {
            this.transitionType = transitionType;
        }
    }

    final class ScrollInfo {
        private int orientation;
        private int transitionType;
        /**
         * dragging and settling are independent booleans, and nothing here stops both from being
         * true at once.
         */
        private boolean dragging;
        private boolean settling;

        public final int getOrientation() {
            return orientation;
        }

        public final void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public final int getTransitionType() {
            return transitionType;
        }

        public final void setTransitionType(int transitionType) {
            this.transitionType = transitionType;
        }

        public final boolean isDragging() {
            return dragging;
        }

        public final void setDragging(boolean dragging) {
            this.dragging = dragging;
        }

        public final boolean isSettling() {
            return settling;
        }

        public final void setSettling(boolean settling) {
            this.settling = settling;
        }
    }

    final class DefaultHolder {
        static final DefaultHolder INSTANCE = new DefaultHolder();

        /**
         * The private constructor keeps INSTANCE as the only instance outside this class.
         */
        private DefaultHolder() {
        }
    }
}
