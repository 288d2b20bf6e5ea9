/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package common.listener;

public interface Observer2 {
}
