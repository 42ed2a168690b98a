package unnamed;

/**
 * A pool whose acquire and release calls are synchronized on a shared lock.
 */
public class SynchronizedWrapper extends Pool {
	public SynchronizedWrapper(int size) {
		super(size);
	}

	public final Object lock = new Object();

	@Override
	public boolean release(Object ref) {
		ParameterChecks.checkNotNull(ref, "instance");
		// The argument check runs outside the lock; acquire and release both serialize on this one
		// lock object.
		synchronized (this.lock) {
			return super.release(ref);
		}
	}

	@Override
	public Object acquire() {
		synchronized (this.lock) {
			return super.acquire();
		}
	}
}
