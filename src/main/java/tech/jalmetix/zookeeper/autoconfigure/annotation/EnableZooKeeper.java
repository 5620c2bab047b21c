/*
 * Annotation that, placed on a configuration class, makes Spring import
 * ZooKeeperAutoConfiguration.
 */
package tech.jalmetix.zookeeper.autoconfigure.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import tech.jalmetix.zookeeper.autoconfigure.ZooKeeperAutoConfiguration;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(ZooKeeperAutoConfiguration.class)
public @interface EnableZooKeeper {

}
