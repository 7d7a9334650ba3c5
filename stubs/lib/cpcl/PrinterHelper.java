/*
 * Stand-in for the Bluetooth CPCL label printer SDK class cpcl.PrinterHelper, written for this
 * project from its caller (activity/PackingBJActivity). The printer is a device, so nothing is
 * sent: each call is recorded as one line (the method name and its arguments) in printed(), and
 * every call succeeds.
 */
package cpcl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterHelper {

    public static final String CENTER = "CENTER";
    public static final String BARCODE = "BARCODE";
    public static final String code128 = "128";

    private static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    /** What would have gone to the printer, one line per call, oldest first. */
    public static List<String> printed() {
        return PRINTED;
    }

    private static int record(String command, Object... args) {
        StringBuilder line = new StringBuilder(command);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        PRINTED.add(line.toString());
        return 0;
    }

    /** Connecting to the printer at a Bluetooth address; 0 is success (-1 would be failure). */
    public static int portOpenBT(Context context, String address) {
        return record("portOpenBT", address);
    }

    public static int printAreaSize(String offset, String horizontal, String vertical, String height, String quantity) {
        return record("printAreaSize", offset, horizontal, vertical, height, quantity);
    }

    public static int Align(String align) {
        return record("Align", align);
    }

    public static int SetBold(String bold) {
        return record("SetBold", bold);
    }

    public static int Setlp(String font, String size, String spacing) {
        return record("Setlp", font, size, spacing);
    }

    public static int RowSetBold(String bold) {
        return record("RowSetBold", bold);
    }

    public static int PrintData(String data) {
        return record("PrintData", data);
    }

    public static int Barcode(String command, String type, String width, String ratio, String height,
                              String x, String y, boolean underText, String textFont, String textSize,
                              String textOffset, String data) {
        return record("Barcode", command, type, width, ratio, height, x, y, underText, textFont, textSize,
                textOffset, data);
    }

    public static int Form() {
        return record("Form");
    }

    public static int Print() {
        return record("Print");
    }
}
