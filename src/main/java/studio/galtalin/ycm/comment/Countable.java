/*
 * One method, count, returning an int; CommentInfo extends this interface.
 */
package studio.galtalin.ycm.comment;

public interface Countable {
    int count();
}
