/*
 * Int bit-mask helpers that overwrite the masked bits with given bits, clear them, or test whether
 * any of them are set.
 */
package system

infix fun Int.isMaskChanged(bitMask: Int): Boolean = this != this.clearBits(bitMask)

infix fun Int.clearBits(bitMask: Int): Int = this.mergeBits(0, bitMask)

fun Int.mergeBits(bits: Int, bitMask: Int): Int = (this and bitMask.inv()) or (bits and bitMask)
