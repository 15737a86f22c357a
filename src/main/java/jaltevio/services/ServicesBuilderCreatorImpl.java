/*
 * Pairs a services builder with a services director for a given process type and exposes the pair
 * through IBuilderCreator. getRepositoryBuildorCreator chooses the pair. The create methods then
 * return the stored objects, so repeated calls yield the same instances rather than new ones.
 */
package jaltevio.services;

import jaltevio.starter.IBuilderCreator;
import jaltevio.starter.IServicesDirector;
import jaltevio.starter.ProcessType;
import jaltevio.starter.SchedulerServicesDirectorImpl;
import jaltevio.starter.ServicesBuilder;
import jaltevio.starter.ServicesDirectorImpl;

public final class  ServicesBuilderCreatorImpl implements IBuilderCreator
{
	private ServicesBuilder m_services_builder;
	private IServicesDirector m_servcices_director;

	public ServicesBuilder createServicesBuilder() {
		return m_services_builder;
	}

	public IServicesDirector createDirector() {
		return m_servcices_director;
	}
	
	private ServicesBuilderCreatorImpl(ServicesBuilder services_builder, IServicesDirector servcices_director) {
		m_services_builder = services_builder;
		m_servcices_director = servcices_director;
	}
	
	/**
	 * Maps each listed ProcessType to a builder and a director. Any other type, including null,
	 * falls through every branch and returns null, so callers must check the result. The three CR1
	 * types get their own builders with SchedulerServicesDirectorImpl, and RepositoryServer gets
	 * RepositoryServicesBuilderImpl. The remaining listed types share GenericServicesBuilderImpl
	 * with ServicesDirectorImpl.
	 */
	public static IBuilderCreator getRepositoryBuildorCreator(ProcessType type) {
		IBuilderCreator builder_creator = null;

		if(ProcessType.RepositoryServer.equals(type)) {
			builder_creator = new ServicesBuilderCreatorImpl(new RepositoryServicesBuilderImpl(),new ServicesDirectorImpl());					
		}
		else if(ProcessType.UNKNOWN.equals(type)) {
			builder_creator = new ServicesBuilderCreatorImpl(new GenericServicesBuilderImpl(),new ServicesDirectorImpl());			
		}	
		else if(ProcessType.CR1_delivery.equals(type)) {
			builder_creator = new ServicesBuilderCreatorImpl(new CR1DeliveryServicesBuilderImpl(),new SchedulerServicesDirectorImpl());			
		}
		else if(ProcessType.CR1_scheduler.equals(type)) {
			builder_creator = new ServicesBuilderCreatorImpl(new CR1SchedulerServicesBuilderImpl(),new SchedulerServicesDirectorImpl());			
		}	
		else if(ProcessType.CR1_jobservice.equals(type)) {
			builder_creator = new ServicesBuilderCreatorImpl(new CR1JobServicesBuilderImpl(),new SchedulerServicesDirectorImpl());			
		}	
		else  if(ProcessType.AdminGui.equals(type)) {
			builder_creator = new ServicesBuilderCreatorImpl(new GenericServicesBuilderImpl(),new ServicesDirectorImpl());			
		}
		else  if(ProcessType.Administration.equals(type)) {
			builder_creator = new ServicesBuilderCreatorImpl(new GenericServicesBuilderImpl(),new ServicesDirectorImpl());			
		}
		else  if(ProcessType.ServerController.equals(type)) {
			// Unlike the other generic cases, ServerController passes false to the builder
			// constructor.
			builder_creator = new ServicesBuilderCreatorImpl(new GenericServicesBuilderImpl(false),new ServicesDirectorImpl());			
		} 
		else if (ProcessType.DBType.equals(type)) {
			builder_creator =  new ServicesBuilderCreatorImpl(new GenericServicesBuilderImpl(),new ServicesDirectorImpl());
		} 		
		
		return builder_creator;
	}
}
