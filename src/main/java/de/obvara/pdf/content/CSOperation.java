package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSObject;

import java.util.Arrays;

/**
 * One operation of a content stream: the operator and its operands.
 */
public class CSOperation {

	private final String operator;

	private final COSObject[] operands;

	public CSOperation(String operator, COSObject[] operands) {
		this.operator = operator;
		this.operands = operands;
	}

	/**
	 * The operand at index; an error if there is none.
	 */
	public COSObject getOperand(int index) {
		if (index < 0 || index >= operands.length) {
			throw new CSError("operator " + operator + " misses operand " + index);
		}
		return operands[index];
	}

	public COSObject[] getOperands() {
		return operands.clone();
	}

	public String getOperator() {
		return operator;
	}

	public int operandSize() {
		return operands.length;
	}

	@Override
	public String toString() {
		return Arrays.toString(operands) + " " + operator;
	}
}
