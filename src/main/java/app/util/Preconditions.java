/*
 * Static argument checks that throw NullPointerException for a null object or
 * IllegalArgumentException for a false condition, using the caller's message.
 */
package app.util;

public class Preconditions
{
    public static void requireNonNull(Object obj, String message)
    {
        if (obj == null)
        {
            throw new NullPointerException(message);
        }
    }

    public static void checkArgument(boolean state, String message)
    {
        if (!state)
            throw new IllegalArgumentException(message);
    }
}
