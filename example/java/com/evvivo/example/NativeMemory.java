// Part of the example host: native memory for Unity's side of a call, as the camera and Unity's
// render thread give it. "@hex:0a0b..." is memory holding those bytes, "@zero:N" is N zeroed bytes
// that are printed after the call.
package com.evvivo.example;

import java.lang.reflect.Field;
import java.util.List;

import sun.misc.Unsafe;

public final class NativeMemory {
    /**
     * Read from the theUnsafe field by reflection, since Unsafe.getUnsafe refuses callers loaded
     * by the application class loader.
     */
    private static final Unsafe UNSAFE = unsafe();

    private NativeMemory() {
    }

    private static Unsafe unsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address of new memory for the argument; zeroed memory is added to the list to print. */
    static long address(String argument, List<long[]> zeroed) {
        if (argument.startsWith("@zero:")) {
            int size = Integer.parseInt(argument.substring(6));
            // @zero:4 gives four bytes written as zeros, because allocateMemory leaves memory
            // uninitialised; the address and size go on the list for printing after the call.
            long address = allocate(new byte[size]);
            zeroed.add(new long[] {address, size});
            return address;
        }
        if (!argument.startsWith("@hex:")) {
            throw new IllegalArgumentException("A native address is @hex:BYTES or @zero:N, not " + argument);
        }
        String hex = argument.substring(5);
        // Each byte takes two hex digits, so an odd last digit is dropped; any word that is
        // neither @zero: nor @hex: was already refused above.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return allocate(bytes);
    }

    /** New native memory holding these bytes. */
    public static long allocate(byte[] bytes) {
        // At least one byte is requested, so even an empty @hex: gets a block of its own.
        long address = UNSAFE.allocateMemory(Math.max(bytes.length, 1));
        for (int i = 0; i < bytes.length; i++) {
            UNSAFE.putByte(address + i, bytes[i]);
        }
        return address;
    }

    /** The pointer stored at that address. */
    public static long pointerAt(long address) {
        // Reads a pointer of the platform's address size, 4 or 8 bytes.
        return UNSAFE.getAddress(address);
    }

    public static String hex(long address, int size) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // %02x adds 256 to a negative Byte, so -1 prints as ff.
            out.append(String.format("%02x", UNSAFE.getByte(address + i)));
        }
        return out.toString();
    }
}
