package com.baidu.drama.infrastructure.widget.tips

/**
 * 提示框显示方式的位标志
 */
class TooltipFlags(private val flags: Int) {



    /**
     * True only when that bit is set. Other bits are ignored.
     */
    fun hasFlag8(): Boolean {
        return (FLAG_8 and flags) == FLAG_8
    }

    fun hasFlag2(): Boolean {
        return (FLAG_2 and flags) == FLAG_2
    }

    fun hasFlag4(): Boolean {
        return (FLAG_4 and flags) == FLAG_4
    }

    /**
     * True only when both bits 2 and 4 are set, e.g. flags 6 or 14.
     */
    fun hasFlag2And4(): Boolean {
        return hasFlag2() and hasFlag4()
    }

    companion object {

        private const val FLAG_2 = 1 shl 1
        private const val FLAG_4 = 1 shl 2
        private const val FLAG_8 = 1 shl 3

        private val NONE = TooltipFlags(0)
        private val FLAG_8_AND_2 = TooltipFlags(FLAG_8 or FLAG_2)
        private val FLAG_2_ONLY = TooltipFlags(FLAG_2)
        private val FLAG_8_AND_4 = TooltipFlags(FLAG_8 or FLAG_4)
        private val FLAG_4_ONLY = TooltipFlags(FLAG_4)
        private val FLAG_2_AND_4 = TooltipFlags(FLAG_2 or FLAG_4)
        private val ALL = TooltipFlags(FLAG_8 or FLAG_2 or FLAG_4)


        /**
         * Bits 8 and 2, i.e. flags value 10.
         */
        fun getDefault(): TooltipFlags {
            return FLAG_8_AND_2
        }
    }

    /**
     * Starts from 0. Passing false clears only that bit and leaves the others unchanged.
     */
    class Builder {
        private var flags = 0

        fun setFlag8(enabled: Boolean): Builder {
            flags = if (enabled) flags or FLAG_8 else flags and FLAG_8.inv()
            return this
        }

        fun setFlag2(enabled: Boolean): Builder {
            flags = if (enabled) flags or FLAG_2 else flags and FLAG_2.inv()
            return this
        }

        fun setFlag4(enabled: Boolean): Builder {
            flags = if (enabled) flags or FLAG_4 else flags and FLAG_4.inv()
            return this
        }


        fun build(): TooltipFlags {
            return TooltipFlags(flags)
        }
    }
}
