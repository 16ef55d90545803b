/*
 * Prints a warning to standard error as "W" plus space-separated arguments.
 */
package dc.common;

public class Logger {

    public static void w(Object... args){
        StringBuilder line = new StringBuilder("W");
        for(Object arg:args){
            line.append(' ').append(arg);
        }
        System.err.println(line);
    }
}
