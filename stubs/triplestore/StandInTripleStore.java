// Stand-in for the platform's triple store, a server that is not here: rdf4j's in-memory store, set to
// evaluate the UNION branches that follow a pattern with the bindings of that pattern, as that store does.
package triplestore;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.eclipse.rdf4j.query.BindingSet;
import org.eclipse.rdf4j.query.Dataset;
import org.eclipse.rdf4j.query.algebra.Join;
import org.eclipse.rdf4j.query.algebra.SingletonSet;
import org.eclipse.rdf4j.query.algebra.TupleExpr;
import org.eclipse.rdf4j.query.algebra.Union;
import org.eclipse.rdf4j.query.algebra.evaluation.EvaluationStrategy;
import org.eclipse.rdf4j.query.algebra.evaluation.QueryOptimizer;
import org.eclipse.rdf4j.query.algebra.evaluation.TripleSource;
import org.eclipse.rdf4j.query.algebra.evaluation.impl.DefaultEvaluationStrategyFactory;
import org.eclipse.rdf4j.query.algebra.evaluation.impl.EvaluationStatistics;
import org.eclipse.rdf4j.query.algebra.evaluation.optimizer.StandardQueryOptimizerPipeline;
import org.eclipse.rdf4j.query.algebra.helpers.AbstractSimpleQueryModelVisitor;
import org.eclipse.rdf4j.repository.Repository;
import org.eclipse.rdf4j.repository.sail.SailRepository;
import org.eclipse.rdf4j.sail.memory.MemoryStore;

public class StandInTripleStore extends DefaultEvaluationStrategyFactory {

    public static Repository create() {
        MemoryStore store = new MemoryStore();
        store.setEvaluationStrategyFactory(new StandInTripleStore());
        return new SailRepository(store);
    }

    @Override
    public EvaluationStrategy createEvaluationStrategy(Dataset dataset, TripleSource tripleSource, EvaluationStatistics statistics) {
        EvaluationStrategy strategy = super.createEvaluationStrategy(dataset, tripleSource, statistics);
        Iterable<QueryOptimizer> standard = new StandardQueryOptimizerPipeline(strategy, tripleSource, statistics).getOptimizers();
        List<QueryOptimizer> optimizers = Stream.concat(Stream.<QueryOptimizer>of(StandInTripleStore::scopeUnions),
                StreamSupport.stream(standard.spliterator(), false)).toList();
        strategy.setOptimizerPipeline(() -> optimizers);
        return strategy;
    }

    /**
     * A join whose right argument is a union of groups that start empty (a SingletonSet) becomes
     * that union, with a copy of the join's left argument in place of each empty start.
     */
    private static void scopeUnions(TupleExpr expr, Dataset dataset, BindingSet bindings) {
        expr.visit(new AbstractSimpleQueryModelVisitor<RuntimeException>() {
            @Override
            public void meet(Join join) {
                super.meet(join);
                if (join.getRightArg() instanceof Union union) {
                    List<SingletonSet> starts = new ArrayList<>();
                    union.visit(new AbstractSimpleQueryModelVisitor<RuntimeException>() {
                        @Override
                        public void meet(SingletonSet start) {
                            starts.add(start);
                        }
                    });
                    if (!starts.isEmpty()) {
                        starts.forEach(start -> start.replaceWith(join.getLeftArg().clone()));
                        join.replaceWith(union);
                    }
                }
            }
        });
    }
}
