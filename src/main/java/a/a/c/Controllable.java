package a.a.c;

/**
 * Something that hands out controls by name (the Java ME Controllable shape the games use).
 */
public interface Controllable {
    Object getControl(String name);
}
