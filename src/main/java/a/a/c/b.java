package a.a.c;

/**
 * Something that hands out controls by name (the Java ME Controllable shape the games use):
 * cC(name) is getControl.
 */
public interface b {
    Object cC(String name);
}
