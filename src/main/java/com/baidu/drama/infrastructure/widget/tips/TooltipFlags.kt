/*
 * Wraps an int of bit flags that decide whether a touch inside or outside closes the tooltip and
 * whether that touch is consumed. Builder sets or clears each bit and snapshots the result into an
 * immutable instance, and getDefault supplies the preset that closes on an inside touch and
 * consumes it.
 */
package com.baidu.drama.infrastructure.widget.tips

/**
 * 提示框显示方式的位标志
 */
class TooltipFlags(private val flags: Int) {



    /**
     * Each query masks out one bit and tests it, so the other bits never affect the result.
     */
    fun consumesTouch(): Boolean {
        return (CONSUME and flags) == CONSUME
    }

    fun closesOnTouchInside(): Boolean {
        return (TOUCH_INSIDE and flags) == TOUCH_INSIDE
    }

    fun closesOnTouchOutside(): Boolean {
        return (TOUCH_OUTSIDE and flags) == TOUCH_OUTSIDE
    }

    /**
     * True only when both close bits are set, regardless of CONSUME.
     */
    fun closesOnTouchAnywhere(): Boolean {
        return closesOnTouchInside() and closesOnTouchOutside()
    }

    companion object {

        /**
         * The bits are 2, 4 and 8, so any combination fits in the low four bits.
         */
        private const val TOUCH_INSIDE = 1 shl 1
        private const val TOUCH_OUTSIDE = 1 shl 2
        private const val CONSUME = 1 shl 3

        private val NONE = TooltipFlags(0)
        private val TOUCH_INSIDE_CONSUME = TooltipFlags(CONSUME or TOUCH_INSIDE)
        private val TOUCH_INSIDE_NO_CONSUME = TooltipFlags(TOUCH_INSIDE)
        private val TOUCH_OUTSIDE_CONSUME = TooltipFlags(CONSUME or TOUCH_OUTSIDE)
        private val TOUCH_OUTSIDE_NO_CONSUME = TooltipFlags(TOUCH_OUTSIDE)
        private val TOUCH_ANYWHERE_NO_CONSUME = TooltipFlags(TOUCH_INSIDE or TOUCH_OUTSIDE)
        private val ALL = TooltipFlags(CONSUME or TOUCH_INSIDE or TOUCH_OUTSIDE)


        /**
         * Returns a shared instance, which cannot be altered because flags is a val.
         */
        fun getDefault(): TooltipFlags {
            return TOUCH_INSIDE_CONSUME
        }
    }

    class Builder {
        /**
         * Starts at 0, meaning no close-on-touch bits and no consume bit are set.
         */
        private var flags = 0

        fun setConsumeTouch(enabled: Boolean): Builder {
            // inv clears only the CONSUME bit. For example, flags 10 (CONSUME with TOUCH_INSIDE)
            // becomes 2 after setConsumeTouch(false).
            flags = if (enabled) flags or CONSUME else flags and CONSUME.inv()
            return this
        }

        fun setCloseOnTouchInside(enabled: Boolean): Builder {
            flags = if (enabled) flags or TOUCH_INSIDE else flags and TOUCH_INSIDE.inv()
            return this
        }

        fun setCloseOnTouchOutside(enabled: Boolean): Builder {
            flags = if (enabled) flags or TOUCH_OUTSIDE else flags and TOUCH_OUTSIDE.inv()
            return this
        }


        /**
         * Each call copies the current bits, so further builder calls do not change instances
         * already built.
         */
        fun build(): TooltipFlags {
            return TooltipFlags(flags)
        }
    }
}
