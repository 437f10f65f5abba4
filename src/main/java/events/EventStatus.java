/*
 * Event statuses as an enum; Failed is the only value defined.
 */
package events;

public enum EventStatus {
    Failed
}
