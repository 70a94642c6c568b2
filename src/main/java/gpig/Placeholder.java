package gpig;

/**
 * Empty class, and nothing in these files refers to it.
 */
public final class Placeholder
{

}
