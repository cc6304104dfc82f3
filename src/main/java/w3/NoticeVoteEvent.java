package w3;

/**
 * EventBus event posted when a notice vote changes.
 */
public class NoticeVoteEvent {
}
