package de.obvara.cloudsuite.gears.core.config;

import de.obvara.cloudsuite.flow.common.FileConfigurationProvider;
import de.obvara.cloudsuite.flow.common.IConfigurationProvider;
import de.obvara.cloudsuite.gears.model.entity.principal.PrincipalContext;
import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.impl.FileRepository;
import de.obvara.cloudsuite.meeting.core.CtrlMeeting;
import de.obvara.cloudsuite.meeting.core.IMessageChannelFactory;
import de.obvara.cloudsuite.meeting.impl.ConversationMeetingFactory;
import de.obvara.cloudsuite.meeting.impl.QueuedMessageChannelFactory;
import de.obvara.document.aspect.AspectEnvironment;
import de.obvara.document.aspect.document.pdf.common.AdditionalPropertiesAspectProvider;
import de.obvara.document.aspect.document.pdf.common.BasicPropertiesAspectProvider;
import de.obvara.document.aspect.document.pdf.rendering.DocumentRenderingAspectProvider;
import de.obvara.document.aspect.type.common.AdditionalPropertiesAspectType;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversationRegistry;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * The beans the services of the gears core server need: the document repository
 * ("${cloudsuite.data.dir}/repository"), the flow configurations
 * ("${cloudsuite.config.shared}/flows/&lt;type&gt;/&lt;id&gt;.json"), the conversations, the
 * principals, the document aspects of the viewer (PDF properties and page images rendered by
 * the "pdfRendererPdfium" bean, a PDFBox renderer) and the meetings of the meeting service. Its
 * defaults (port, context path "/cloudsuite-gears/core") are in gears-core.properties beside it.
 */
@Configuration
@PropertySource("classpath:/de/obvara/cloudsuite/gears/core/config/gears-core.properties")
public class GearsCoreServiceConfig {

	@Bean
	public AdditionalPropertiesAspectProvider additionalPropertiesAspectProvider(AdditionalPropertiesAspectType type) {
		return new AdditionalPropertiesAspectProvider(type);
	}

	@Bean
	public AdditionalPropertiesAspectType additionalPropertiesAspectType() {
		return new AdditionalPropertiesAspectType();
	}

	@Bean
	public AspectEnvironment aspectEnvironment() {
		return new AspectEnvironment();
	}

	@Bean
	public BasicPropertiesAspectProvider basicPropertiesAspectProvider(BasicPropertiesAspectType type) {
		return new BasicPropertiesAspectProvider(type);
	}

	@Bean
	public BasicPropertiesAspectType basicPropertiesAspectType() {
		return new BasicPropertiesAspectType();
	}

	@Bean
	public IConfigurationProvider configurationProvider(@Value("${cloudsuite.config.shared}") File configDir) {
		return new FileConfigurationProvider(new File(configDir, "flows"));
	}

	@Bean
	public IConversationRegistry conversationRegistry() {
		// the registry the conversation service falls back to, so both see the same conversations
		return ConversationRegistry.get();
	}

	@Bean
	public CtrlMeeting ctrlMeeting(ConversationMeetingFactory meetings, IMessageChannelFactory messageChannels) {
		// the factory is the registry of the meetings it creates
		return new CtrlMeeting(meetings, messageChannels);
	}

	@Bean
	public DocumentRenderingAspectProvider documentRenderingAspectProvider(DocumentRenderingAspectType type) {
		return new DocumentRenderingAspectProvider(type);
	}

	@Bean
	public DocumentRenderingAspectType documentRenderingAspectType() {
		return new DocumentRenderingAspectType();
	}

	@Bean
	public ConversationMeetingFactory meetingFactory() {
		return new ConversationMeetingFactory();
	}

	@Bean
	public IMessageChannelFactory messageChannelFactory() {
		return new QueuedMessageChannelFactory();
	}

	@Bean
	public PrincipalContext principalContext() {
		return new PrincipalContext();
	}

	@Bean
	public IRepository repository(@Value("${cloudsuite.data.dir}") File dataDir) {
		return new FileRepository(new File(dataDir, "repository"));
	}

}
