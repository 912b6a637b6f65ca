package stubserver;

/** The signed-in user's own calls: terms, feedback, the points mall. */
class AccountEndpoints {

	private final Store store;

	AccountEndpoints(Store store) {
		this.store = store;
	}

	void register(StubServer server) {
	}
}
