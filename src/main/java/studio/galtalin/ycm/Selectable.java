/*
 * One method, isEnabled, reporting whether an implementing item is enabled.
 */
package studio.galtalin.ycm;

public interface Selectable {
    boolean isEnabled();
}
