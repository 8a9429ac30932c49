/*
 * Turns gamepad input into byte commands for the link. Each command is a one-byte ASCII tag
 * followed by three int fields, each converted by ByteUtil.toBytes and copied back to back. Fields
 * a command does not use are filled with toBytes(0), so every command keeps the same layout of a
 * tag plus three fields. BluetoothConnection extends this class and writes each array to its
 * socket; the methods keep no state.
 */
package app.bluetooth;

import com.bellarex.droidjoy_demo.enumeration.JoystickType;

import java.nio.charset.StandardCharsets;

import app.util.ByteUtil;

public abstract class CommandEncoder {

    /**
     * Tag b, then the button value and two zero fields: for value 3 the array is b, toBytes(3),
     * toBytes(0), toBytes(0).
     */
    public byte[] encodeButtonPress(int value) {
        byte[] type = "b".getBytes(StandardCharsets.US_ASCII);
        byte[] valueBytes = ByteUtil.toBytes(value);
        byte[] zeroBytes = ByteUtil.toBytes(0);
        byte[] zeroBytes2 = ByteUtil.toBytes(0);

        // Each destination offset is the sum of the lengths copied before it, so the fields sit
        // back to back with no gaps.
        byte[] command = new byte[type.length + valueBytes.length + zeroBytes.length + zeroBytes2.length];
        System.arraycopy(type, 0, command, 0, type.length);
        System.arraycopy(valueBytes, 0, command, type.length, valueBytes.length);
        System.arraycopy(zeroBytes, 0, command, type.length + valueBytes.length, zeroBytes.length);
        System.arraycopy(zeroBytes2, 0, command, type.length + valueBytes.length + zeroBytes.length, zeroBytes2.length);

        return command;
    }

    /**
     * Same layout as encodeButtonPress but with tag f, so press and release differ only in the
     * first byte.
     */
    public byte[] encodeButtonRelease(int value) {
        byte[] type = "f".getBytes(StandardCharsets.US_ASCII);
        byte[] valueBytes = ByteUtil.toBytes(value);
        byte[] zeroBytes = ByteUtil.toBytes(0);
        byte[] zeroBytes2 = ByteUtil.toBytes(0);

        byte[] command = new byte[type.length + valueBytes.length + zeroBytes.length + zeroBytes2.length];
        System.arraycopy(type, 0, command, 0, type.length);
        System.arraycopy(valueBytes, 0, command, type.length, valueBytes.length);
        System.arraycopy(zeroBytes, 0, command, type.length + valueBytes.length, zeroBytes.length);
        System.arraycopy(zeroBytes2, 0, command, type.length + valueBytes.length + zeroBytes.length, zeroBytes2.length);

        return command;
    }

    /**
     * Tag, x, y, then one zero field: encodeJoystickAxes(MAIN_JOYSTICK, 10, -5) yields l,
     * toBytes(10), toBytes(-5), toBytes(0).
     */
    public byte[] encodeJoystickAxes(JoystickType type, int x, int y) {
        // Only MAIN_JOYSTICK gets l; any other value, null included, gets r, since == never
        // dereferences type.
        String typeStr = type == JoystickType.MAIN_JOYSTICK ? "l" : "r";
        byte[] typeBytes = typeStr.getBytes(StandardCharsets.US_ASCII);
        byte[] xBytes = ByteUtil.toBytes(x);
        byte[] yBytes = ByteUtil.toBytes(y);
        byte[] zeroBytes = ByteUtil.toBytes(0);

        byte[] command = new byte[typeBytes.length + xBytes.length + yBytes.length + zeroBytes.length];
        System.arraycopy(typeBytes, 0, command, 0, typeBytes.length);
        System.arraycopy(xBytes, 0, command, typeBytes.length, xBytes.length);
        System.arraycopy(yBytes, 0, command, typeBytes.length + xBytes.length, yBytes.length);
        System.arraycopy(zeroBytes, 0, command, typeBytes.length + xBytes.length + yBytes.length, zeroBytes.length);

        return command;
    }

    public byte[] encodeJoystickRelease(JoystickType type) {
        // g for MAIN_JOYSTICK and h for anything else; all three fields are zero because a release
        // carries no position.
        String flag = type == JoystickType.MAIN_JOYSTICK ? "g" : "h";
        byte[] flagBytes = flag.getBytes(StandardCharsets.US_ASCII);
        byte[] zeroBytes = ByteUtil.toBytes(0);
        byte[] zeroBytes2 = ByteUtil.toBytes(0);
        byte[] zeroBytes3 = ByteUtil.toBytes(0);

        byte[] command = new byte[flagBytes.length + zeroBytes.length + zeroBytes2.length + zeroBytes3.length];
        System.arraycopy(flagBytes, 0, command, 0, flagBytes.length);
        System.arraycopy(zeroBytes, 0, command, flagBytes.length, zeroBytes.length);
        System.arraycopy(zeroBytes2, 0, command, flagBytes.length + zeroBytes.length, zeroBytes2.length);
        System.arraycopy(zeroBytes3, 0, command, flagBytes.length + zeroBytes.length + zeroBytes2.length, zeroBytes3.length);

        return command;
    }

    /**
     * Tag p, with the POV value in the first field.
     */
    public byte[] encodePovPress(int value) {
        byte[] type = "p".getBytes(StandardCharsets.US_ASCII);
        byte[] valueBytes = ByteUtil.toBytes(value);
        byte[] zeroBytes = ByteUtil.toBytes(0);
        byte[] zeroBytes2 = ByteUtil.toBytes(0);

        byte[] command = new byte[type.length + valueBytes.length + zeroBytes.length + zeroBytes2.length];
        System.arraycopy(type, 0, command, 0, type.length);
        System.arraycopy(valueBytes, 0, command, type.length, valueBytes.length);
        System.arraycopy(zeroBytes, 0, command, type.length + valueBytes.length, zeroBytes.length);
        System.arraycopy(zeroBytes2, 0, command, type.length + valueBytes.length + zeroBytes.length, zeroBytes2.length);

        return command;
    }

    /**
     * Tag o with no value; all three fields are zero.
     */
    public byte[] encodePovRelease() {
        byte[] type = "o".getBytes(StandardCharsets.US_ASCII);
        byte[] zeroBytes = ByteUtil.toBytes(0);
        byte[] zeroBytes2 = ByteUtil.toBytes(0);
        byte[] zeroBytes3 = ByteUtil.toBytes(0);

        byte[] command = new byte[type.length + zeroBytes.length + zeroBytes2.length + zeroBytes3.length];
        System.arraycopy(type, 0, command, 0, type.length);
        System.arraycopy(zeroBytes, 0, command, type.length, zeroBytes.length);
        System.arraycopy(zeroBytes2, 0, command, type.length + zeroBytes.length, zeroBytes2.length);
        System.arraycopy(zeroBytes3, 0, command, type.length + zeroBytes.length + zeroBytes2.length, zeroBytes3.length);

        return command;
    }
}
