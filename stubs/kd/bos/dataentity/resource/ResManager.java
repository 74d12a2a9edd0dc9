// Stand-in for the host platform's resource manager: gives the text itself, with {n} filled from the arguments.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        String result = text;
        for (int index = 0; index < args.length; index++) {
            result = result.replace("{" + index + "}", String.valueOf(args[index]));
        }
        return result;
    }
}
