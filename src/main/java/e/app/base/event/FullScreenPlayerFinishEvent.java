package e.app.base.event;

/** Posted when the full-screen player closes. */
public class FullScreenPlayerFinishEvent {
}
