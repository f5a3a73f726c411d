package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builder implementation using the CommonPKI API.
 * <p>
 * 将证书存储中的证书路径按照证书的API构建起来。
 * <p>
 * 通过获取证书中的签发者信息，到各个证书存储中查找该签发者证书。 <br>
 * 直到查找到证书链的根证书，在查找的过程中进行证书链的过程验证，形成证书链树。 <br>
 * 由于最后一层的证书无法继续查找其签发者证书，因此，认为构造过程结束。
 * <p>
 * 实际上，构造证书链是一个循环嵌套的递归过程，其具体实现过程如下： <br>
 * 1、在构造过程中，对证书进行一系列的检测，<br>
 * 如该证书是否已经在证书链中，证书是否是自签名证书等，这样可以避免一些循环和方向错误的情况。
 * <p>
 * 2、其次，在递归时，递归调用的doBuildAndValidateCertPath方法在进行构造后，<br>
 * 会记录生成的证书链路径数组结果，这个数组结果以递增方式在每次递归调用中传递，<br>
 * 这样在每次递归调用结束时，就可以回溯调用栈，取获得的证书链路径数组，
 * <p>
 * 这种嵌套递归方式在构造证书链的同时，也进行了证书链的验证
 */
public class CommonPKICertificatePathBuilder implements
		ICertificatePathBuilder {

	private boolean stopOnTrustedNonRoot = false;

	/**
	 * Only a path flagged invalid is rejected; any other state, including a raised one, is
	 * accepted.
	 */
	protected boolean acceptState(IVSCertificatePath certificatePath) {
		if (certificatePath.isInvalid()) {
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * 递归创建并验证
	 * </p>
	 * <ul>
	 * <li>循环检测：检查待构建证书是否已存在于当前证书链中。若存在，则停止构建（防止无限递归）。</li>
	 * <li>自签名证书处理：若待构建证书为自签名证书，直接验证并检查是否受信任。</li>
	 * <li>受信任非根证书处理：若启用了在找到受信任的非根证书时停止构建的选项，且当前证书在受信任列表中，则验证其路径并停止构建。</li>
	 * <li>递归构建：若不属于上述情况，则递归地为待构建证书的签发者构建路径。</li>
	 * <li>验证不完整路径：若递归构建失败（无法找到完整的路径到受信任的根证书），则验证不完整的路径，并将其添加到结果中（但标记为无效）。</li>
	 * </ul>
	 * <p>
	 * 该方法是证书路径构建的核心，它通过递归和回溯来遍历信任链，尝试构建出从待构建证书到受信任根证书的完整路径。
	 * </p>
	 * 
	 * @param toBuild   subject certificate 待构建的证书。
	 * @param vParams   validation parameters. 验证参数。
	 * @param todos     todo queue 用于记录待处理的证书链。
	 * @param certPaths 已构建的证书路径列表。
	 */
	protected boolean buildAndValidateCertPath(IX509Certificate toBuild,
			IValidationParameters vParams, List<IX509Certificate> todos,
			List<IVSCertificatePath> certPaths) {
		// 1、检查是否已存在-循环检测
		if (CertificateTools.containsCertificate(toBuild, todos)) {
			// The certificate is already in the chain being built, so going on would loop.
			// Returning false lets the caller try its next candidate.
			return false;
		}

		// 2、创建当前待构建的从给定证书到根证书的证书链
		List<IX509Certificate> operationCertificateChain = new ArrayList<>();
		operationCertificateChain.add(toBuild);
		operationCertificateChain.addAll(todos);

		// 3、判断证书是否是自签名证书，若是则验证其路径，并检查是否受信任
		if (CertificateTools.isSelfSigned(toBuild)) {
			// 验证当前链的状态
			IVSCertificatePath vsPath = validateCertificatePath(
					operationCertificateChain, vParams);
			// 若当前证书自签名通过则考虑其是否可信
			if (!vsPath.isChainingOk()) {
				// A self-signed certificate whose chain does not verify adds no path, so the
				// caller goes on to other candidates.
				return false;
			}
			VSCertificatePath vsCertificatePath = new VSCertificatePath(vsPath);
			// 查找在可信证书列表中的自签名证书
			IX509Certificate trusted = StandardCertificateProviderTools
					.lookupStoredCertificate(vParams.getTrustedCerts(), toBuild);
			// An untrusted root still records its path, with state raised by 2. It returns false
			// so other issuers are still searched.
			if (trusted == null) {
				// 当前不可信
				vsCertificatePath.increaseState(IValidationState.STATE_UNKNOWN);
				vsCertificatePath.addMessage(CommonValidationMessages
						.ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT());
				// Paths ending in a self-signed certificate go to the front. Incomplete paths are
				// appended at the end, so index 0 favours paths that reached a root.
				certPaths.add(0, vsCertificatePath);
				return false;
			}
			// 自签名证书，并且可信则设置为该证书链的信任锚
			vsCertificatePath.setTrustAnchor(trusted);
			// A trusted anchor ends the search. Because it is the last path put at index 0, it is
			// the one buildCertificatePath returns.
			certPaths.add(0, vsCertificatePath);
			return true;
		}

		// 4、检查是否选择了在找到受信任的非根证书时停止。
		if (isStopOnTrustedNonRoot()) {
			// 去可信证书列表中查找当前证书
			IX509Certificate trusted = StandardCertificateProviderTools
					.lookupStoredCertificate(vParams.getTrustedCerts(), toBuild);
			// This applies only with stopOnTrustedNonRoot. A trusted intermediate then ends the
			// chain as its anchor even though it is not self-signed.
			if (trusted != null) {
				// 找到信任证书则验证当前证书链的状态
				IVSCertificatePath vsPath = validateCertificatePath(
						operationCertificateChain, vParams);
				if (!vsPath.isChainingOk()) {
					return false;
				}
				// 验证通过则将其设置为信任锚
				VSCertificatePath vsCertificatePath = new VSCertificatePath(
						vsPath);
				vsCertificatePath.setTrustAnchor(trusted);
				certPaths.add(0, vsCertificatePath);
				return true;
			}
		}

		// 5、查找当前证书的签发者构建证书链
		boolean done = doBuildAndValidateCertPath(toBuild, vParams,
				operationCertificateChain, certPaths);
		// No issuer completed a path, so this partial chain is kept as a fallback. It is appended
		// behind any root paths.
		if (!done) {
			IVSCertificatePath vsPath = validateIncompleteCertificatePath(
					operationCertificateChain, vParams);
			if (vsPath.isChainingOk()) {
				// 只有当路径至少在链中是OK的时，才添加
				certPaths.add(vsPath);
			}
		}
		return done;
	}

	/**
	 * <p>
	 * 递归构建并验证证书链
	 * </p>
	 * <ul>
	 * <li>遍历候选颁发者： 方法接受一个证书集合，这些证书是当前证书的潜在颁发者。它尝试对每个候选颁发者调用<i>buildAndValidateCertPath</i>方法，将候选颁发者作为要构建路径的证书，
	 * 并尝试构建到信任根证书的路径。</li>
	 * <li>搜索成功则立即返回：一旦找到一个候选颁发者能够构建到信任根证书的路径（即<i>buildAndValidateCertPath</i>返回<b>true</b>），<br>
	 * 则方法立即返回<b>true</b>，表示已找到至少一条有效的证书路径。</li>
	 * <li>递归调用链： 每次成功调用<i>buildAndValidateCertPath</i>都会将一个或多个证书路径添加到<b>paths</b>列表中，并立即返回<b>true</b>。<br>
	 * 这导致了一种递归调用链，其中每个调用都在尝试为其颁发者构建证书路径，直到找到一条完整的路径。</li>
	 * <li>搜索失败则返回<b>false</b>：
	 * 如果对于所有给定的候选颁发者，<i>buildAndValidateCertPath</i>都返回<b>false</b>（即无法构建到信任根证书的路径），则该方法最终也返回
	 * <b>false</b>。</li>
	 * </ul>
	 * <p>
	 * 总的来说，这个递归过程是自底向上的：从待构建的证书开始，逐步向上回溯其颁发者链，直到找到一条完整的路径到达信任根证书。
	 * 如果沿着某一条特定的颁发者链无法找到完整的路径，则尝试其他颁发者链。递归调用链在每次成功时都会立即展开，而当所有可能性都用尽时，则会返回<b>false</b>。
	 * 它提供了一种结构化的方式来递归地构建和验证证书链路径，同时与其他相关方法（如<i>buildAndValidateCertPath</i>）协同工作。
	 * </p>
	 * 
	 * @param vCandidates           A collection of issuers to validate 待验证的颁发者证书集合。
	 * @param vParams               The validation parameters 验证参数。
	 * @param todos                 The certificate path being built 当前正在构建的证书路径。
	 * @param validatedCertPathList The list of validated certificate paths
	 *                              将验证成功的证书路径添加到这个列表中。
	 * @return Indicates whether at least one trustworthy certificate path has been
	 *         found 如果至少找到了一条可信的证书路径，则返回<b>true</b>，否则返回<b>false</b>。
	 */
	protected boolean buildAndValidateIssuers(
			Collection<IX509Certificate> vCandidates,
			IValidationParameters vParams, List<IX509Certificate> todos,
			List<IVSCertificatePath> validatedCertPathList) {
		// 遍历除去需要构建证书之外的候选证书
		for (IX509Certificate candidate : vCandidates) {
			// 为候选证书构造证书链
			boolean done = buildAndValidateCertPath(candidate, vParams, todos,
					validatedCertPathList);
			if (done) {
				// The first candidate that completes a path wins, and the rest are not tried.
				// Candidates come from a HashSet, so the order in which they are tried is not
				// fixed.
				return true;
			}
		}
		return false;
	}

	/**
	 * 创建一个新的{@link IVSCertificatePath}。
	 */
	@Override
	public synchronized IVSCertificatePath buildCertificatePath(
			IX509Certificate certificate, IValidationParameters vParams) {
		List<IVSCertificatePath> certPaths = new ArrayList<>();
		// The search starts with an empty chain, so the first chain holds only the subject.
		buildAndValidateCertPath(certificate, vParams, new ArrayList<>(),
				certPaths);
		// Every branch failed to chain, so nothing was recorded. A null path with state 2 reports
		// that the certificate does not chain.
		if (certPaths.isEmpty()) {
			VSCertificatePath vsPath = new VSCertificatePath(null, 2);
			vsPath.addMessage(CommonValidationMessages
					.ERROR_CERTIFICATE_PATH_DOES_NOT_CHAIN());
			return vsPath;
		}
		// Index 0 holds a trusted path if one was found. Otherwise it holds the last untrusted
		// root path, and failing that the first incomplete path.
		return certPaths.get(0);
	}

	/**
	 * <p>
	 * 执行递归构建和验证分支
	 * </p>
	 * 尝试从指定的证书构建一条从该证书到受信任根证书的路径，并验证该路径的完整性。<br>
	 * 如果构建和验证都成功，则该方法返回 <code>true</code> 并将验证后的路径添加到 <code>results</code> 列表中。<br>
	 * 否则，返回 <code>false</code>。
	 * <ul>
	 * <li>获取证书的颁发者过滤器：首先，方法创建以获取可能的颁发者的过滤器</li>
	 * <li>搜索信任切入点：然后，方法在受信任的证书提供者中搜索与这些过滤器匹配的证书。如果找到匹配的颁发者证书，
	 * 它会尝试从这些颁发者构建和验证证书路径。</li>
	 * <li>处理附加证书：如果在受信任的证书中找不到合适的颁发者，<br>
	 * 方法会在证书的附加证书提供者中进行搜索。同样地，它会尝试从这些附加证书构建和验证证书路径。</li>
	 * <li>递归验证：对于每个找到的颁发者证书，无论是受信任的证书还是附加证书，都会递归地构建和验证从该颁发者到受信任根证书的路径。
	 * </li>
	 * <li>结果收集：任何成功构建和验证的路径都会被添加到 results 列表中。</li>
	 * <li>返回结果：如果至少有一条路径被成功构建和验证，则方法返回 <code>true</code>，
	 * 表示找到了有效的路径；否则，返回 <code>false</code></li>
	 * </ul>
	 * 
	 * @param startCert      要从中构建证书路径的证书
	 * @param vParames       包含信任证书、附加证书和其他验证参数的参数对象
	 * @param todos          一个列表，用于存储需要处理的证书，以实现递归处理
	 * @param results        一个列表，用于存储构建和验证成功的证书路径
	 * @return 如果至少有一条路径被成功构建和验证，则返回 <code>true</code>；否则，返回
	 *         <code>false</code>
	 */
	protected boolean doBuildAndValidateCertPath(IX509Certificate startCert,
			IValidationParameters vParames, List<IX509Certificate> todos,
			List<IVSCertificatePath> results) {
		// 1、取得构建需要的证书过滤器数据
		IX509CertificateFilter[] filters = CertificateTools
				.createIssuerSelectors(startCert);

		// 2、找到第一个匹配过滤器的可信列表中的证书
		Collection<IX509Certificate> vCandidates = lookupCertificates(
				vParames.getTrustedCerts(), filters);
		// 3、对每个候选证书递归构建
		boolean done = buildAndValidateIssuers(vCandidates, vParames, todos,
				results);
		// Trusted issuers are tried first. Additional certificates are searched only when no
		// trusted candidate completes a path.
		if (done) {
			return true;
		}

		// 4、找到第一个匹配的附加列表中的证书
		vCandidates = lookupCertificates(vParames.getAdditionalCerts(),
				filters);
		// 5、对每个候选证书递归构建
		done = buildAndValidateIssuers(vCandidates, vParames, todos, results);
		if (done) {
			return true;
		}
		return false;
	}

	public boolean isStopOnTrustedNonRoot() {
		return stopOnTrustedNonRoot;
	}

	/**
	 * 在<tt>vProvider</tt>中查找<tt>vSelectors</tt>中的结果集合。 <br>
	 * 若<tt>vSelectors</tt>中存在第N位上的选择器不为null且搜索到结果集，则直接返回，不搜索后续位置的选择器。
	 * <p>
	 * 如搜索A:B:C和A:B，假设A:B:C不存在，则返回A:B为结果而不是返回A和B的集合。
	 * 
	 * @param provider  证书提供者。
	 * @param selectors 一组选择器。
	 * @return 结果集合。
	 */
	protected Collection<IX509Certificate> lookupCertificates(
			ICertificateProvider provider, IX509CertificateFilter[] selectors) {
		// Selectors are tried in order, and null entries are skipped. The first selector with any
		// hits decides the result, and later ones are ignored even if they would match more.
		for (int i = 0; i < selectors.length; i++) {
			IX509CertificateFilter vSelector = selectors[i];
			if (vSelector != null) {
				Iterator<IX509Certificate> founds = provider
						.lookupCertificates(vSelector);
				// The set merges duplicates returned by the provider.
				Set<IX509Certificate> results = new HashSet<>();
				while (founds.hasNext()) {
					IX509Certificate vCandidate = founds.next();
					results.add(vCandidate);
				}
				if (!results.isEmpty()) {
					return results;
				}
			}
		}
		// No selector matched, so the result is an empty set, never null.
		return Collections.emptySet();
	}

	public void setStopOnTrustedNonRoot(boolean stopOnTrustedNonRoot) {
		this.stopOnTrustedNonRoot = stopOnTrustedNonRoot;
	}

	/**
	 * 为给定的证书链创建一个路径，并验证它。
	 * 
	 * @param tempChain   证书链
	 * @param vParams     验证参数
	 * @return 已验证的证书路径
	 */
	protected IVSCertificatePath validateCertificatePath(
			List<IX509Certificate> tempChain, IValidationParameters vParams) {
		X509CertificatePath certPath = new X509CertificatePath(tempChain);
		return ValidationContext.get().getCertificatePathValidator()
				.validateCertificatePath(certPath, vParams);
	}

	protected IVSCertificatePath validateIncompleteCertificatePath(
			List<IX509Certificate> tempChain, IValidationParameters vParams) {
		VSCertificatePath vsPath = new VSCertificatePath(
				validateCertificatePath(tempChain, vParams));
		// The path ended without reaching a trusted anchor. It is therefore marked with the same
		// untrusted-root state and message as an untrusted self-signed root.
		vsPath.increaseState(IValidationState.STATE_UNKNOWN);
		vsPath.addMessage(CommonValidationMessages
				.ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT());
		return vsPath;
	}

}
