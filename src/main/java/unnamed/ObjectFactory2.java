/*
 * Builds a Holder sized from the request options and ignores the attributes.
 */
package unnamed;

public class ObjectFactory2 implements ObjectFactory {

	@Override
	public Object create(RequestOptions options, Attributes attributes) {
		int size = options.getSize();
		return new Holder(size);
	}

}
