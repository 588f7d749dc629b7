package de.beltano.circlelauncher.base;

/**
 * One queued job of the update service: 20 update cache, 30 rebuild cache, 40 reload backup.
 */
public class UpdateAction {

    private final int actionId;

    public UpdateAction(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }
}
