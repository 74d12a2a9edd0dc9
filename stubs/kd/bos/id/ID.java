// Stand-in for the host platform's id generator: distinct string ids.
package kd.bos.id;

import java.util.UUID;

public final class ID {

    private ID() {
    }

    public static String[] genStringIds(int count) {
        String[] ids = new String[count];
        for (int index = 0; index < count; index++) {
            ids[index] = UUID.randomUUID().toString();
        }
        return ids;
    }
}
