/*
 * Picks the PaintHelper once in init by screen height and shares that single instance with every
 * caller.
 */
package ru.evvalin.util.paint;

public class PaintFactory
{
    private static PaintHelper helper;

    public static PaintHelper getPaintHelper()
    {
        // Null until init has run.
        return helper;
    }

    public static void init(int defaultHeight)
    {
        if (defaultHeight > 480)
            helper = new HiResPaintHelper();
        else
            helper = new PaintHelper();
    }
}
