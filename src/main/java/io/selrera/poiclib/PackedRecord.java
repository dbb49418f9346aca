/*
 * Command with opcode 2 whose payload is one PackedFourValues, so encode advances the offset by
 * six bytes.
 */
package io.selrera.poiclib;

class PackedRecord extends Command {
    PackedFourValues packed = new PackedFourValues();

    PackedRecord() {
        opcode = 2;
    }

    @Override
    int encode(byte[] b, int c) {
        c = packed.pack(b, c);
        return c;
    }
}
