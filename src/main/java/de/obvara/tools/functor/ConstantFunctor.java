/*
 * Wraps one fixed value as an IFunctor; perform returns that value whatever receiver and arguments
 * the call carries.
 */
package de.obvara.tools.functor;

/**
 * A functor that always returns the same value.
 */
public class ConstantFunctor implements IFunctor<Object> {

	private final Object constant;

	public ConstantFunctor(Object constant) {
		super();
		this.constant = constant;
	}

	public Object getConstant() {
		return constant;
	}

	@Override
	public Object perform(IFunctorCall call) {
		// The call is never read, so even a null call yields the constant.
		return constant;
	}

	@Override
	public String toString() {
		return String.valueOf(constant);
	}
}
