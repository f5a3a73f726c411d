// Basic conformity rule ("basic.groovy", policy "urn:obvara:policy:basic"): a document without
// signatures fails; otherwise the overall result follows the signatures (any failed signature
// fails, any indeterminate one makes it indeterminate, else it passes). The result is the
// extended validation report.
Model.require("ExtendedValidationReport")
model.policyId = "urn:obvara:policy:basic"
if (model.signatureCount == 0) {
	Log.info("no signature in {}", model.documentName)
	model.failed()
} else {
	model.deriveOverallState()
}
