package gpig;

/**
 * Empty class. GameScreen creates one and keeps no reference.
 */
public final class Placeholder
{

}
