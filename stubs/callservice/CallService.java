package callservice;

/**
 * Stand-in for the voice/video call service, which is not rebuilt here: it carries no sound or
 * picture, it only keeps the state of one user's call (whom, which kind, whether it is going on).
 */
public class CallService {
    private final String userId;
    private String otherUserId;
    private String type;
    private boolean ongoing;

    /** The client of the signed-in user. */
    public CallService(String userId) {
        this.userId = userId;
    }

    /** Calls the other user; type is VOICE_CALL or VIDEO_CALL. A user has one call at a time. */
    public void startCall(String otherUserId, String type) {
        if (ongoing) {
            throw new IllegalStateException(userId + " is already in a " + type + " with " + this.otherUserId);
        }
        this.otherUserId = otherUserId;
        this.type = type;
        ongoing = true;
    }

    /** Hangs up the call, if one is going on. */
    public void endCall() {
        ongoing = false;
    }
}
