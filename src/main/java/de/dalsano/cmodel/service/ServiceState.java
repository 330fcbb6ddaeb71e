package de.dalsano.cmodel.service;

/**
 * The life cycle of a service: stopped, running, stopping (asked to stop, still finishing), and
 * stopped again.
 */
public enum ServiceState {

	stopped, running, stopping;

	public static ServiceState initial() {
		return stopped;
	}

	/**
	 * @return the new state
	 * @throws IllegalStateException if the service cannot go from this state to the next
	 */
	public ServiceState goTo(ServiceState next) {
		boolean allowed = next == stopped || (next == running ? this != stopping : this == running);
		if (!allowed) {
			throw new IllegalStateException("A " + this + " service cannot become " + next);
		}
		return next;
	}

	public boolean mayStart() {
		return this == stopped;
	}

	public boolean shouldRun() {
		return this == running;
	}

	public boolean shouldStop() {
		return this == stopping;
	}

}
