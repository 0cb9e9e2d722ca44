/*
 * Funnels discovery work onto one background worker. The static send methods wrap a CommandType,
 * an optional service and a millisecond timestamp into a Command2 and put it on one shared bounded
 * queue. CommandWorker takes the commands off in arrival order. Enqueueing first restarts the
 * worker if it is not running.
 */
package app.discovery2;

import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import device2.BaseService;

public class CommandQueue {

    public enum CommandType {
        UPDATE_SERVICE,
        PUSH_EARLY_DETECTED_DEVICES,
        STORE_SERVICES,
        UNINIT,
        INIT;

        public static CommandType[] allTypes() {
            return new CommandType[] {
                    UPDATE_SERVICE,
                    PUSH_EARLY_DETECTED_DEVICES,
                    STORE_SERVICES,
                    UNINIT,
                    INIT
            };
        }
    }

    public static class Command2 {
        public final CommandType type;
        public final BaseService service;
        public final long timestamp; // epoch (milliseconds)

        /**
         * Stamps the command with the current time and no service; every type except
         * UPDATE_SERVICE is built this way.
         */
        public Command2(CommandType type) {
            this(type, null, Calendar.getInstance().getTimeInMillis());
        }

        public Command2(CommandType type, BaseService service, long timestamp) {
            this.type = type;
            this.service = service;
            this.timestamp = timestamp;
        }
    }

    /**
     * Holds at most 256 pending commands and is shared by every producer and the worker.
     */
    public static BlockingQueue<Command2> queue = new ArrayBlockingQueue<>(256);


    // ====================================================
    // Public Interface
    // ====================================================

    public static void sendInit() {
        enqueue(new Command2(CommandType.INIT));
    }

    public static void sendUninit() {
        enqueue(new Command2(CommandType.UNINIT));
    }

    public static void sendUpdate(BaseService service) {
        sendUpdateAt(service, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Takes an explicit timestamp so the worker can discard an update that is older than one it
     * already applied for the same service.
     */
    public static void sendUpdateAt(BaseService service, long milliseconds) {
        enqueue(new Command2(CommandType.UPDATE_SERVICE, service, milliseconds));
    }

    public static void sendPushEarlyDetected() {
        enqueue(new Command2(CommandType.PUSH_EARLY_DETECTED_DEVICES));
    }

    public static void sendStoreServices() {
        enqueue(new Command2(CommandType.STORE_SERVICES));
    }

    /**
     * Blocks until a command arrives; an interrupt, as sent by CommandWorker.restart, makes this
     * return null instead of throwing.
     */
    public static Command2 take() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            // Suppress the error
            return null;
        }
    }

    /**
     * Synchronized so concurrent senders cannot each see a dead worker and start two. offer never
     * blocks: once 256 commands are waiting it returns false and the command is dropped.
     */
    public static synchronized void enqueue(Command2 command) {
        // Ensure worker is running.
        if (!CommandWorker.isRunning()) {
            CommandWorker.restart();
        }
        queue.offer(command);
    }
}
