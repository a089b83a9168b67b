package com.example.appcontrole;

/**
 * Reads and writes single bits of the packets' state field.
 */
public class BitsPacote {

    /**
     * Returns value with the given bit set when on is true, or cleared when it is false.
     */
    public int bitWrite(int value, int bit, boolean on) {
        return on ? value | (1 << bit) : value & ~(1 << bit);
    }


    public boolean getBit(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }
}
